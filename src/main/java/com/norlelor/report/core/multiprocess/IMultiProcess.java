package com.norlelor.report.core.multiprocess;

/**
 * The feature's multi-process handle. It has no members.
 */
public interface IMultiProcess {
}
