/*
 * Walks a balancer tree in pre-order: visit calls the visitor once for the manager, then for each
 * cluster, followed at once by that cluster's nodes in list order.
 */
package com.taltalix.junction.balancer;

public abstract class BalancerVisitor {

	public abstract void visitBalancer(BalancerManager balancer);

	public abstract void visitCluster(Cluster grp);

	public abstract void visitNode(ClusterNode node);

	public static void visit(BalancerManager balancer, BalancerVisitor visitor) {
		visitor.visitBalancer(balancer);
		for (Cluster grp : balancer.getChildren()) {
			visitor.visitCluster(grp);
			for (ClusterNode node : grp.getChildren()) {
				visitor.visitNode(node);
			}
		}
	}
}
