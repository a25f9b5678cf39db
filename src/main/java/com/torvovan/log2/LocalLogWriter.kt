/*
 * Buffers log entries in a bounded in-memory queue and appends them, one line each, to a per-day
 * file in AppConfig.logDir. A single daemon thread is started lazily by the first enqueue or
 * flushPending call. That thread blocks on the queue and writes entries as they arrive.
 * flushPending drains the queue on the caller's thread instead, and a shared lock keeps appends
 * from both threads from interleaving. When logDir is null or empty, entries are still taken from
 * the queue but are not written.
 */
package com.torvovan.log2

import com.torvovan.log.Logger
import com.torvovan.util.DateUtils
import com.torvovan.manager.AppConfig
import com.torvovan.mo.SdkLog
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * KDS 本地日志写入器。
 *
 * 日志会先进入内存队列，再由后台线程写入本地文件。文件名为 yyyy-MM-dd-out。
 */
object LocalLogWriter {
    /**
     * 15 days in milliseconds: 1000 × 60 × 60 × 24 × 15 = 1,296,000,000.
     */
    private const val EXPIRED_MS = 1000L * 60L * 60L * 24L * 15L
    private const val QUEUE_CAPACITY = 5000

    @Volatile
    private var started = false
    private val logQueue = LinkedBlockingQueue<SdkLog>(QUEUE_CAPACITY)
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val lock = Any()

    /** 将日志转换为带时间戳的文本，并保证每条日志以换行结束。 */
    private fun formatLog(log: SdkLog): String {
        // Entries without their own timestamp get the current time at formatting, not at enqueue.
        val dateStr = if (log.dateTime.isNullOrEmpty()) DateUtils.getNowDateTime() else log.dateTime
        val msg = log.msg ?: ""
        // A non-empty response goes on its own line. For example, msg "a" and response "b" give
        // "<date>:  a\nb\r\n".
        val info = log.response?.takeIf { it.isNotEmpty() }?.let { "$msg\n$it" } ?: msg
        return "$dateStr:  $info\r\n"
    }

    /** 删除超过 15 天未更新的本地日志文件。 */
    @Suppress("unused")
    @JvmStatic
    fun deleteExpiredLogs() {
        try {
            val dir = getLogDir() ?: return
            if (!dir.exists() || !dir.isDirectory) return
            val expiredTime = System.currentTimeMillis() - EXPIRED_MS
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.lastModified() < expiredTime) {
                    // Removes every old regular file in the directory, whatever its name. The
                    // result of delete is ignored.
                    file.delete()
                }
            }
        } catch (exception: Exception) {
            Logger.logException(exception)
        }
    }

    /** 懒启动后台写日志线程。 */
    private fun startWriter() {
        // Fast path without locking. started is volatile, so once it is set other threads skip the
        // synchronized block.
        if (started) return
        synchronized(this) {
            if (started) return
            started = true
            Thread(LogWriteLoop, "kds-local-log-writer").apply {
                // A daemon thread does not keep the process alive, so entries still queued at exit
                // are not written unless flushPending ran.
                isDaemon = true
                start()
            }
        }
    }

    /** 取出队列中待写的日志，直接批量写入本地文件。 */
    @JvmStatic
    fun flushPending() {
        try {
            startWriter()
            val drained = ArrayList<SdkLog>()
            // Takes only what is queued at this moment. Entries the writer thread has already
            // taken are written by that thread.
            logQueue.drainTo(drained)
            drained.forEach(::writeToFile)
        } catch (exception: Exception) {
            Logger.logException(exception)
        }
    }

    private fun getLogDir(): File? {
        return AppConfig.logDir?.takeIf { it.isNotEmpty() }?.let { File(it) }
    }

    /** 投递单条日志到异步队列；队列满时丢弃最旧日志。 */
    @JvmStatic
    fun enqueue(log: SdkLog?) {
        if (log == null) return
        startWriter()
        // offer fails only when all 5000 slots are full. The head, which is the oldest entry, is
        // then discarded to make room.
        if (!logQueue.offer(log)) {
            logQueue.poll()
            logQueue.offer(log)
        }
    }

    /** 追加写入当天的日志文件。 */
    private fun writeToFile(log: SdkLog) {
        // Without a configured directory, the entry is dropped.
        val dir = getLogDir() ?: return

        if (!dir.exists()) {
            dir.mkdirs()
        }

        val formatLog = formatLog(log)
        // Serializes appends from the writer thread and flushPending callers, so lines do not
        // interleave and the shared date formatter is used by one thread at a time.
        synchronized(lock) {
            // The file is named by the date of writing, so an entry lands in the day it is
            // written, not the day in its dateTime.
            val file = File(dir, "${dateFormatter.format(Date())}-out")
            FileOutputStream(file, true).use {
                it.write(formatLog.toByteArray(Charsets.UTF_8))
                it.flush()
            }
        }

        // Also echoes the line to Logger, with its trailing CRLF trimmed.
        Logger.printLong("KdsLocalLogWriter：${formatLog.trim()}")
    }

    private object LogWriteLoop : Runnable {
        override fun run() {
            while (true) {
                try {
                    // take blocks until an entry is available.
                    writeToFile(logQueue.take())
                } catch (exception: InterruptedException) {
                    // Restores the interrupt flag and ends the thread. Other failures are only
                    // logged, so one bad write does not stop the loop.
                    Thread.currentThread().interrupt()
                    return
                } catch (exception: Exception) {
                    Logger.logException(exception)
                }
            }
        }
    }
}
