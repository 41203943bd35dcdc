/*
 * Shows a web view titled from the "Title" extra and fills it from a "Url" extra, a "Content" HTML
 * string, or both, then shows a banner ad. start puts only Title and Content, so a screen opened
 * through it renders the HTML string.
 */
package com.fenrivia.electrician.question.activity

import android.content.Context
import android.view.View

import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.ad.AdActivity
import kotlinx.android.synthetic.main.activity_web.*
import org.jetbrains.anko.startActivity

class WebActivity : AdActivity() {

    companion object{
        fun start(context: Context?,title: String,content: String){
            context?.startActivity<WebActivity>("Title" to title,"Content" to content)
        }
    }

    override fun getLayoutId(): Int { return R.layout.activity_web }

    override fun init() {
        topBar.setTitle(intent.getStringExtra("Title"))
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        val url = intent.getStringExtra("Url")
        val content = intent.getStringExtra("Content")
        // With both extras null or empty the screen closes at once, and no banner ad is requested.
        if((url == null || url.isEmpty()) && (content == null || content.isEmpty())){
            finish()
            return
        }
        if(url != null && url.isNotEmpty()){
            pwv_manual.loadUrl(url)
        }

        if(content != null && content.isNotEmpty()){
            // If both extras are non-empty, both loads are issued, the HTML one last.
            pwv_manual.loadDataWithBaseURL(null, content,
                "text/html", "utf-8", null);
        }

        showBannerAd(findViewById(R.id.bannerView)) //Banner广告
    }

    private fun onBackClick(view: View) { finish() }

}
