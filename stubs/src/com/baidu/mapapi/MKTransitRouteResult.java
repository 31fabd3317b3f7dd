/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * the result type of a transit route search. The client only names it in listener signatures.
 */
package com.baidu.mapapi;

/**
 * Holds nothing here, while the SDK's transit result carries the route plans found.
 */
public class MKTransitRouteResult {
}
