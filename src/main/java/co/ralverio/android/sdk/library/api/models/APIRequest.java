package co.ralverio.android.sdk.library.api.models;

/** A request that an ApiHandler executes. */
public class APIRequest
{
}
