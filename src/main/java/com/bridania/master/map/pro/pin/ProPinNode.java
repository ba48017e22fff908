package com.bridania.master.map.pro.pin;

import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node object used to cluster {@link ProPin}s
 */
public final class ProPinNode {
	// used to build the cluster tree
	public ProPinNode yLessChild;
	public ProPinNode yGreaterChild;
	public ProPinNode xLessChild;
	public ProPinNode xGreaterChild;

	// used to group sets of pins
	public List<ProPin> clusteredPins;

	public ProPin pin;
	/**
	 * Set from radius at construction; insert() uses its own radius argument instead.
	 */
	public double threshold;

	public static final class ProPinCluster extends Model {

		ProPinNode node;

		public ProPinCluster(ProPinNode node) {
			this.node = node;
		}

		@Override
		public final ModelType getModelType() {
			return Model.ModelType.PRO_PIN_NODE;
		}

		@Override
		public final long getId() {
			// Every cluster reports id 0; use getPinIds() to tell clusters apart.
			return 0;
		}

		public final long[] getPinIds() {
			// Ids follow insertion order, and the first id is the node's root pin.
			long[] ids = new long[node.clusteredPins.size()];
			for (int i = 0; i < node.clusteredPins.size(); i++) {
				ids[i] = node.clusteredPins.get(i).model.getId();
			}

			return ids;
		}
	}

	enum ProPinCompareResult {
		GreaterThan,
		LessThan,
		GroupableTo
	}

	/**
	 * Creates a new ProPinNode object and sets relevant initial values
	 * @param pin the pin used at the root of the node
	 * @param radius the radius to group points within
	 */
	public ProPinNode(ProPin pin, double radius) {
		this.pin = pin;
		this.threshold = radius;
		clusteredPins = new ArrayList<>();
		// The root pin counts as a member, so a size of 1 means no other pin joined.
		clusteredPins.add(pin);
	}

	/**
	 * Inserts a pin into the tree, grouping it into an existing node or creating a new one
	 *
	 * @param  insertPin		the pin to insert into the tree
	 * @param  radius   		the radius to use in determining if the a pin is in a specific node
	 */
	final void insert(ProPin insertPin, double radius) {
		// Walks down the tree iteratively. A pin exactly radius away counts as outside. With
		// rootLat 10 and radius 0.5, 9.5 goes down yLessChild, while 9.6 goes on to the longitude
		// test. The pin joins the first node it fits and is never compared with nodes further
		// down.
		ProPinCompareResult latCompare;
		ProPinCompareResult lngCompare;
		double insertLat = insertPin.location.latitude;
		double insertLng = insertPin.location.longitude;

		ProPinNode root = ProPinNode.this;
		while (true) {
			// compare against the pin of the node currently visited
			double rootLat = root.pin.location.latitude;
			double rootLng = root.pin.location.longitude;

			// find how to compare latitude
			if (insertLat <= rootLat - radius) {
				latCompare = ProPinCompareResult.LessThan;
			} else if (insertLat >= rootLat + radius) {
				latCompare = ProPinCompareResult.GreaterThan;
			} else {
				latCompare = ProPinCompareResult.GroupableTo;
			}

			// if latitudes were different branch to find the future position of this insert
			switch (latCompare) {
				case LessThan:
					// insert as new node or travel down tree
					if (root.yLessChild == null) {
						root.yLessChild = new ProPinNode(insertPin, radius);
					} else {
						root = root.yLessChild;
						continue;
					}
					break;
				case GreaterThan:
					// insert as new node or travel down tree
					if (root.yGreaterChild == null) {
						root.yGreaterChild = new ProPinNode(insertPin, radius);
					} else {
						root = root.yGreaterChild;
						continue;
					}
					break;
				case GroupableTo:
					// find how to compare longitude
					if (insertLng <= rootLng - radius) {
						lngCompare = ProPinCompareResult.LessThan;
					} else if (insertLng >= rootLng + radius) {
						lngCompare = ProPinCompareResult.GreaterThan;
					} else {
						lngCompare = ProPinCompareResult.GroupableTo;
					}

					// insert now based on longitude
					switch (lngCompare) {
						case LessThan:
							// insert as new node or travel down tree
							if (root.xLessChild == null) {
								root.xLessChild = new ProPinNode(insertPin, radius);
							} else {
								root = root.xLessChild;
								continue;
							}

							break;
						case GreaterThan:
							// insert as new node or travel down tree
							if (root.xGreaterChild == null) {
								root.xGreaterChild = new ProPinNode(insertPin, radius);
							} else {
								root = root.xGreaterChild;
								continue;
							}
							break;
						case GroupableTo:
							// The root pin's own flag is set later, in collectClusters().
							insertPin.clustered = true;
							root.clusteredPins.add(insertPin);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			break;
		}
	}

	/**
	 *
	 * @param foundClusters the received list of found clusters to populate
	 * @param unclusteredPins the recieved list of non-clusters to populate
	 * @param root the received tree of nodes to test
	 */
	public static void collectClusters(List<ProPinCluster> foundClusters, List<ProPin> unclusteredPins, ProPinNode root) {
		// Visits every node. A node holding one pin adds that pin to unclusteredPins; otherwise it
		// yields one ProPinCluster and its root pin is marked clustered. root must be non-null.
		while(true) {

			boolean isUnclustered = root.clusteredPins.size() == 1;
			if (isUnclustered) {
				unclusteredPins.add(root.pin);
			} else {
				root.pin.clustered = true;
				foundClusters.add(new ProPinCluster(root));
			}

			if (root.xGreaterChild != null) {
				collectClusters(foundClusters, unclusteredPins, root.xGreaterChild);
			}

			if (root.xLessChild != null) {
				collectClusters(foundClusters, unclusteredPins, root.xLessChild);
			}

			if (root.yGreaterChild != null) {
				collectClusters(foundClusters, unclusteredPins, root.yGreaterChild);
			}

			if (root.yLessChild != null) {
				// The yLessChild branch is followed by looping rather than recursion, which keeps
				// that path off the call stack.
				root = root.yLessChild;
			} else {
				break;
			}
		}
	}
}
