package app.download

/**
 * The listener of a download queue; the same contract as DownloadCallback, which DownloadController takes.
 */
typealias DownloadListener = DownloadCallback
