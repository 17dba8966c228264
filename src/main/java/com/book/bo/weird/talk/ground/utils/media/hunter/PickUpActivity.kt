/*
 * Acts as a full-screen holding page while media is picked. It shows a centred 46 dp spinner, and
 * a tap on the page closes it. It reads the requested type from the intent and hands it to the
 * helper stored in PickUpMediaHolder, which launches the picker with auto-finish enabled.
 */
package com.book.bo.weird.talk.ground.utils.media.hunter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.ground.ui_ground.activity.StartsActivity

/**
 * 拾取媒体的中转页面：显示 loading 并启动拾取。
 */
class PickUpActivity : StartsActivity() {
    private var type: String = ""

    companion object {
        private const val TAG = "PickUpActivity"
        /**
         * The type extra is the only data passed in, so callers go through imageEntry or
         * videoEntry.
         */
        private fun entry(context: Context, type: String) {
            val intent = Intent(context, PickUpActivity::class.java).apply {
                putExtra("type", type)
            }
            context.startActivity(intent)
        }

        fun imageEntry(context: Context) {

            entry(context, PickUpMediaEntity.IMAGE)

        }

        fun videoEntry(context: Context) {
            entry(context, PickUpMediaEntity.VIDEO)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //等待loading层
        val layout = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Tapping anywhere on the loading layer closes the page.
            setOnClickListener {
                this@PickUpActivity.finish()
            }
            // The spinner is 46 dp square and centred inside the full-screen frame.
            addView(
                ProgressBar(
                    this@PickUpActivity,
                    null,
                    android.R.attr.progressBarStyle
                ),

                FrameLayout.LayoutParams(
                    SizeUtils.dp2px(46F),
                    SizeUtils.dp2px(46F),
                    Gravity.CENTER
                )
            )

        }
        setContentView(layout)

        // A missing extra falls back to IMAGE. If the holder has no helper, nothing launches.
        // Otherwise auto-finish closes this page once the picker returns. A recreated page waits
        // for the picker it already opened.
        type = intent.getStringExtra("type") ?: PickUpMediaEntity.IMAGE

        //拉取详情。
        PickUpMediaHolder.getInstance().pickUpHelper?.setType(type)
            ?.launch(this, true, savedInstanceState != null)

    }
}
