// Stand-in for the doris media picker library, which Maven Central does not serve: a screen that
// plays one video: the title on top and a VideoView with a MediaController below. Views are built in
// code because this stand-in has no resources.
package com.doris.media.picker.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.doris.media.picker.model.MediaPickerPreviewParameter

/**
 * Closes at once when the intent has no preview parameter or its path is null or empty. Otherwise
 * it hides the action bar, shows the title (blank when null) above the video, and starts playing
 * the parsed path straight away. onDestroy stops playback only if the video view was created, and
 * start adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
class PreviewVideoActivity : AppCompatActivity() {

    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val param = intent.getSerializableExtra(EXTRA_PARAMETER) as? MediaPickerPreviewParameter
        val path = param?.path
        if (param == null || path.isNullOrEmpty()) {
            finish()
            return
        }
        supportActionBar?.hide()

        val density = resources.displayMetrics.density
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)

        val title = TextView(this)
        title.text = param.title ?: ""
        title.setTextColor(Color.WHITE)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val pad = (12 * density).toInt()
        title.setPadding(pad, pad, pad, pad)
        root.addView(title, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        videoView = VideoView(this)
        root.addView(videoView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoURI(Uri.parse(path))
        videoView.start()
    }

    override fun onDestroy() {
        if (::videoView.isInitialized) videoView.stopPlayback()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PARAMETER = "MediaPickerPreviewParameter"

        fun start(context: Context, param: MediaPickerPreviewParameter) {
            val intent = Intent(context, PreviewVideoActivity::class.java)
            intent.putExtra(EXTRA_PARAMETER, param)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
