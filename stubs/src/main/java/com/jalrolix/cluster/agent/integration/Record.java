// Stand-in for the cluster agent's queue record base type (maker's package, served by no registry).
package com.jalrolix.cluster.agent.integration;

/**
 * Base type of the records that a queue processor parses and writes back.
 */
public class Record {
}
