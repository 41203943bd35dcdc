/*
 * Tools tab that sets the top bar title, wires six calculator buttons and lists knowledge articles
 * loaded from ExamDao. Three buttons open Calc1Activity and differ only in the title string they
 * pass. The other three start Calc2Activity, Calc3Activity and Calc4Activity through Anko's
 * startActivity. Tapping an article opens WebActivity with its title and content. Views are found
 * through a per-view cache that onDestroyView clears.
 */
package com.fenrivia.electrician.question.fragment

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivia.electrician.question.R
import com.fenrivia.electrician.question.activity.Calc1Activity
import com.fenrivia.electrician.question.activity.Calc2Activity
import com.fenrivia.electrician.question.activity.Calc3Activity
import com.fenrivia.electrician.question.activity.Calc4Activity
import com.fenrivia.electrician.question.activity.WebActivity
import com.fenrivia.electrician.question.base.BaseFragment
import com.fenrivia.electrician.question.entity.KnowledgeModel
import com.fenrivia.electrician.question.util.ExamDao
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

/**
 * 说明:工具页面
 */
class ToolsFragment : BaseFragment() {

    /**
     * Kept as a field so onItemClick can read the tapped item by position.
     */
    private lateinit var adapter: KnowledgeAdapter

    /**
     * Maps view ids to views already found in the current fragment view; cleared in onDestroyView.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_tools
    }

    override fun initViews() {
        (findCachedViewById(R.id.topBar) as QMUITopBarLayout).setTitle("工具")

        (findCachedViewById(R.id.qib_calc_dy) as QMUIAlphaImageButton)
            .setOnClickListener(::onCalcVoltageClick)
        (findCachedViewById(R.id.qib_calc_dl) as QMUIAlphaImageButton)
            .setOnClickListener(::onCalcCurrentClick)
        (findCachedViewById(R.id.qib_calc_gl) as QMUIAlphaImageButton)
            .setOnClickListener(::onCalcPowerClick)
        (findCachedViewById(R.id.qib_calc_dz) as QMUIAlphaImageButton)
            .setOnClickListener(::onCalc2Click)
        (findCachedViewById(R.id.qib_calc_zs) as QMUIAlphaImageButton)
            .setOnClickListener(::onCalc3Click)
        (findCachedViewById(R.id.qib_calc_nj) as QMUIAlphaImageButton)
            .setOnClickListener(::onCalc4Click)

        adapter = KnowledgeAdapter()
        adapter.setOnItemClickListener(::onItemClick)

        (findCachedViewById(R.id.recycler_knowledge) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        (findCachedViewById(R.id.recycler_knowledge) as RecyclerView).adapter = adapter

        // The article list is loaded once per view creation; it is not reloaded while the view
        // stays alive.
        adapter.setList(ExamDao.getAllKnowledge())
    }


    private fun onCalcVoltageClick(v: View) {
        // Voltage, current and power share Calc1Activity; only the title string passed differs.
        Calc1Activity.start(requireContext(), "电压计算")
    }

    private fun onCalcCurrentClick(v: View) {
        Calc1Activity.start(requireContext(), "电流计算")
    }

    private fun onCalcPowerClick(v: View) {
        Calc1Activity.start(requireContext(), "功率计算")
    }

    private fun onCalc2Click(v: View) {
        // Anko's reified startActivity builds an Intent for Calc2Activity with no extras.
        requireActivity().startActivity<Calc2Activity>()
    }

    private fun onCalc3Click(v: View) {
        requireActivity().startActivity<Calc3Activity>()
    }

    private fun onCalc4Click(v: View) {
        requireActivity().startActivity<Calc4Activity>()
    }

    private fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        // Reads from the adapter field rather than the baseAdapter parameter; both are the same
        // instance registered in initViews.
        val item = adapter.getItem(position)
        WebActivity.start(requireContext(), item.title, item.content)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    // Looks a view up in the fragment's view once and keeps it until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // A null result, such as before the view exists, is not stored, so the next call looks
            // again.
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }


    private class KnowledgeAdapter :
        BaseQuickAdapter<KnowledgeModel, BaseViewHolder>(R.layout.item_list_knowledge) {
        override fun convert(holder: BaseViewHolder, item: KnowledgeModel) {
            holder.setText(R.id.tv_title, item.title)
            holder.setText(R.id.tv_description, item.des)
            holder.setText(R.id.tv_browse, "${item.browseNum}人浏览")

            Glide.with(context)
                .load("file:///android_asset/knowledge/${item.cover}")
                .into(holder.getView<ImageView>(R.id.iv_cover))

            // Finds the item's position in the list so the footer views can be shown on the last
            // row only.
            val position = getItemPosition(item)

            val isLast = position == itemCount - 1
            holder.setGone(R.id.space_bottom, !isLast)
            holder.setGone(R.id.copyright, !isLast)
        }
    }
}
