/*
 * States a download reports to its callback; the callers here act only on OK.
 */
package com.cylerio.updates;

enum DownloadStatus {
    OK,
    PROCESSING,
    NOT_INITIALIZED,
    FAILED_OR_EMPTY,
    IDLE
}
