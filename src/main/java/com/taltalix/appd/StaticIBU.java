/*
 * Checks that agent and name are non-empty and count is at least 1, then calls the empty
 * _increment count times with the key agent.name.
 */
package com.taltalix.appd;

public final class StaticIBU {
    private StaticIBU() {}
    public static void _increment(final String agentAndName) { }
    public static void increment(final String agent, final String name, final int count) {
        if (agent == null || agent.isEmpty()) {
            throw new IllegalArgumentException("StaticIBU.increment() - agent must be non-null/non-empty");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("StaticIBU.icrement() - name must be non-null/non-empty");
        }
        if (count < 1) {
            throw new IllegalArgumentException("StaticIBU.increment() - count must be greater than or equal to 1");
        }
        // For agent "web", name "hits", count 3, _increment("web.hits") runs three times.
        for (int i = 0; i < count; i++) { _increment(agent + "." + name); }
    }
}
