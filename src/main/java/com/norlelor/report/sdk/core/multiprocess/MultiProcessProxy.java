/*
 * Implements IMultiProcess, which declares no members, so this class has no body.
 */
package com.norlelor.report.sdk.core.multiprocess;

import com.norlelor.report.core.multiprocess.IMultiProcess;

public class MultiProcessProxy implements IMultiProcess {
}
