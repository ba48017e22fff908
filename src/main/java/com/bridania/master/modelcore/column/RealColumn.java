package com.bridania.master.modelcore.column;

/**
 * A REAL column; read like a DOUBLE one.
 */
public class RealColumn extends DoubleColumn {

    public RealColumn(String name) {
        super(name);
    }
}
