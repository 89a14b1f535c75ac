/*
 * A dialog that lets the user switch the recording source between the inner (tab) recorder and the
 * microphone. The radio buttons are set from RecordManager.usingInnerRec() when the dialog is
 * built and again on every show. A check that differs from the current source calls changeRec and
 * then closes the dialog. changeRec picks a path by whether recording is running: while recording,
 * translation is paused through EventManager, the source is switched after a 200 ms delay, and
 * translation is restarted after another 200 ms; otherwise the source is switched at once.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Dialog
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.lehome.bg
import com.lenovo.lcui.lehome.main
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.ui.TransActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class AudioSrcSelectDialog(ctx: TransActivity, coroutineScope: CoroutineScope) : Dialog(ctx, R.style.simple_dialog) {

    val ctx: TransActivity = ctx

    val coroutineScope: CoroutineScope = coroutineScope

    /**
     * Kotlin runs initializers in declaration order, so initView runs before mPermDialog is
     * assigned and must not use it.
     */
    init {
        initView()
    }

    /**
     * The permission dialog has its header image hidden, and its content string is filled in with
     * the app name.
     */
    private val mPermDialog: WrapSimpleDialog = WrapSimpleDialog(ctx).apply {
        mImgHeader.showOrHide(false)
        title(R.string.dialog_record_perm_title)
        ctx.resources.getString(R.string.dialog_record_perm_content, ctx.resources.getString(R.string.app_name)).also {
            content(it)
        }
        applyStrId(R.string.dialog_record_perm_apply)
        cancelStrId(R.string.cancel_btn)
    }

    private fun initView() {
        setContentView(R.layout.d_audio_src_select)
        findViewById<TextView>(R.id.d_audio_src_cancel).setOnClickListener { dismiss() }
        if (RecordManager.usingInnerRec()) {
            findViewById<RadioButton>(R.id.rb_asrc_tab).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_asrc_mic).isChecked = true
        }
        // Taps on an icon go through performClick on the matching radio button, so they fire the
        // same change listeners.
        findViewById<ImageView>(R.id.img_d_asrc_mic).setOnClickListener { findViewById<RadioButton>(R.id.rb_asrc_mic).performClick() }
        findViewById<ImageView>(R.id.img_d_asrc_tab).setOnClickListener { findViewById<RadioButton>(R.id.rb_asrc_tab).performClick() }

        // Listeners are attached only after the initial check above, and act only on a change of
        // source, so neither the starting state nor the sync in show triggers changeRec.
        findViewById<RadioButton>(R.id.rb_asrc_tab).setOnCheckedChangeListener { button, checked ->
            if (checked && !RecordManager.usingInnerRec()) {
                changeRec(true)
                dismiss()
            }
        }

        findViewById<RadioButton>(R.id.rb_asrc_mic).setOnCheckedChangeListener { button, checked ->
            if (checked && RecordManager.usingInnerRec()) {
                changeRec(false)
                dismiss()
            }
        }


    }

    /**
     * The radios are synced after super.show() because the source may have changed since the
     * dialog was last shown.
     */
    override fun show() {
        super.show()
        if (RecordManager.usingInnerRec()) {
            findViewById<RadioButton>(R.id.rb_asrc_tab).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_asrc_mic).isChecked = true
        }
    }

    private fun changeRec(innerRec: Boolean) {
        if (RecordManager.isRecording()) {
            changeRecTranslating(innerRec)
        } else {
            changeRecNotTranslating(innerRec)
        }
    }

    /**
     * The bare calls in this block, such as changeInnerSupported and innerIsReady, match the
     * RecordManager methods that changeRecNotTranslating calls by name.
     */
    private fun changeRecTranslating(innerRec: Boolean) = RecordManager.invoke {
        if (innerRec) {
            if (changeInnerSupported()) {
                // 发送消息暂停翻译
                EventManager.postEvent(EventManager.Event.TranslatePause, context)

                coroutineScope.bg {
                    // The 200 ms wait lets the pause take effect before the recorder is touched.
                    delay(200)

                    main {
                        if (!innerIsReady()) {
                            // When the inner recorder is not ready, media capture is requested
                            // instead of switching, and no TranslateStart is posted on this path.
                            TransActivity.Launcher.requestMediaCapture(ctx)
                        } else {
                            changeInnerRecChecked()
                            bg {
                                delay(200)

                                main {
                                    // 重新开始翻译
                                    EventManager.postEvent(EventManager.Event.TranslateStart, ctx)
                                }
                            }
                        }
                    }
                }


            }
        } else {
            // 发送消息暂停翻译
            EventManager.postEvent(EventManager.Event.TranslatePause, context)
            // The microphone path always pauses, waits 200 ms, switches, waits another 200 ms and
            // restarts, so it takes about 400 ms in all.
            coroutineScope.bg {
                delay(200)
                main { changeOutRec() }

                delay(200)
                main{
                    // 重新开始翻译
                    EventManager.postEvent(EventManager.Event.TranslateStart, ctx)
                }

            }

        }
    }


    /**
     * Without recording running, nothing is paused, and an inner request does nothing when
     * changeInnerSupported() is false.
     */
    private fun changeRecNotTranslating(innerRec: Boolean) {
        if(innerRec) {
            if(RecordManager.changeInnerSupported()) {
                if (!RecordManager.innerIsReady()) {
                    RecordManager.changeInnerRecSet()
                } else {
                    RecordManager.changeInnerRecChecked()
                }
            }
        }else {
            RecordManager.changeOutRec()
        }
    }


}
