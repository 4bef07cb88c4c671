package com.tormenia.puzzle.drag.princess.story;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one node in a board cell.
 */
public class NodeView extends ImageView {
	private Node node;

	public NodeView(Context context) {
		super(context);
	}

	public void setNode(Node node) {
		this.node = node;
		setImageBitmap(node.bitmap);
	}

	public Node getNode() {
		return node;
	}

	// Each view keeps its cell: the views trade nodes, and the nodes trade positions.
	static void swap(NodeView a, NodeView b) {
		Node nodeA = a.node;
		Node nodeB = b.node;
		int position = nodeA.position;
		nodeA.position = nodeB.position;
		nodeB.position = position;
		a.setNode(nodeB);
		b.setNode(nodeA);
	}
}
