/*
 * Records audio bytes into a WAV-named file under the app's record folder, writing on a dedicated
 * HandlerThread so callers never block on disk. init opens the output, reserves the header and
 * starts the thread; the output is encrypted through EncryptedFile when a master key can be built
 * and is plain otherwise. write and post queue work on that thread in order. stopWrite closes the
 * stream on that thread, and the thread's looper is quit one second later from the main thread.
 * init must succeed before any other call, because mHandler stays null until then.
 */
package lenovo.lip;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;

import com.lenovo.lcui.base.components.DevicesKt;
import com.lenovo.lcui.base.components.ZInfoRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOThread {
    private FileOutputStream mFileOutputStream = null;
    private File mFile = null;
    private EncryptedFile mEncFile = null;
    private Handler mHandler = null;
    private long mCreateTime = 0;
    /**
     * Created with the object but started only in init. A thread can be started only once, so a
     * second init on the same instance fails and returns an empty string.
     */
    private HandlerThread mHandlerThread = new HandlerThread("IO-Wav");

    /**
     * 初始化线程，需要调用{@link #stopWrite()}结束写文件流
     * @param context
     * @return 文件全路径，为空文件不存在。该文件为wav格式文件
     */
    public String init(Context context) {
        File file = getVoiceFile(context);
        if (file == null) return "";
        try {
            // The record folder does not exist before the first recording.
            file.getParentFile().mkdirs();
            mCreateTime = System.currentTimeMillis();
            if (mEncFile != null) {
                mFileOutputStream = mEncFile.openFileOutput();
            } else {
                mFileOutputStream = new FileOutputStream(file);
            }
            // 预留wav文件头
            mFileOutputStream.write(new byte[44]);
            mFile = file;
            mHandlerThread.start();
            // getLooper waits until the thread has prepared its looper, so the handler is bound to
            // the IO thread.
            mHandler = new Handler(mHandlerThread.getLooper());
            ZInfoRecorder.e("file path", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * The array is read when the task runs, not copied here, so its contents must stay unchanged
     * until then. Each chunk is flushed, and writes queued after stopWrite's close find a null
     * stream and are dropped.
     */
    public void write(byte[] buffer, int size) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileOutputStream != null) {
                    try {
                        mFileOutputStream.write(buffer, 0, size);
                        mFileOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs after all earlier queued writes, so queued data is written before the close. Once the
     * stream is null, a second call does nothing and schedules no second quit.
     */
    public void stopWrite() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileOutputStream != null) {
                    try {
                        mFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        mFileOutputStream = null;
                        releaseThread();
                    }
                }
            }
        });
    }

    /**
     * Runs the task on the IO thread after everything posted before it, e.g. after stopWrite's
     * close.
     */
    public void post(Runnable task) {
        mHandler.post(task);
    }

    /**
     * Milliseconds recorded in init just before the output opens; 0 until init runs.
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * The quit comes from the main thread after 1000 ms, which leaves time for tasks posted after
     * stopWrite; tasks still queued when the looper quits are discarded.
     */
    private void releaseThread() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandlerThread.getLooper().quit();
            }
        }, 1000);
    }

    private File getVoiceFile(Context context) {
        // The name holds a timestamp string plus the current milliseconds modulo 10000, so 1234567
        // gives 4567. The same File is returned whether or not encryption setup succeeded; on
        // failure mEncFile stays null and init writes plaintext.
        File dirs = new File(context.getFilesDir(), String.format("record/lcui_translate_%s_%d.wav", DevicesKt.getTimeYMMDDHHmmss(), System.currentTimeMillis() % 10000));
        mEncFile = null;
        //---------------创建主密钥------------
        MasterKey mainKey = null;
        try {
                    mainKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            //---------------创建加密文件---------------------
            mEncFile = new EncryptedFile.Builder(context, dirs, mainKey,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return dirs;
    }
}
