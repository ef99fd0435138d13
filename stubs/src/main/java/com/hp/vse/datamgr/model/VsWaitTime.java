// Stand-in for the missing framework class VsWaitTime: how long a model query may wait.
package com.hp.vse.datamgr.model;

/**
 * How long a model query may wait for data; the project only names the type.
 */
public class VsWaitTime {
}
