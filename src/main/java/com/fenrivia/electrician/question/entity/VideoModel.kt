/*
 * Video entry whose icon starts as ic_curriculum. Both companion functions overwrite icons in
 * place by list position and return the same collection they were given. Names that follow a
 * pattern are turned into mipmap ids at runtime through the App instance's resources.
 */
package com.fenrivia.electrician.question.entity

import com.fenrivia.electrician.question.App
import com.fenrivia.electrician.question.R

class VideoModel {
    var id: Int = 0
    var studyNum: Int = 0
    var key: String = ""
    var icon: Int = R.mipmap.ic_curriculum
    var title: String = ""

    companion object{
        /**
         * Index 0 gets ic_video12 and index 9 gets ic_video21, indexes 10 and 11 get
         * ic_supplement_1, and every index from 12 on gets ic_supplement_2.
         */
        fun refreshCurriculum(data: Collection<VideoModel>): Collection<VideoModel> {
            data.forEachIndexed { index, videoModel ->
                if(index < 10){
                    // The first ten items use the icons ic_video12 to ic_video21
                    videoModel.apply {
                        val name = String.format("ic_video%02d",index + 12)
                        // When no mipmap has that name, getIdentifier returns 0, and the icon
                        // becomes 0.
                        icon = App.getInstance().resources.getIdentifier(name, "mipmap", App.getInstance().packageName)
                    }
                } else if(index < 12){
                    videoModel.apply { icon = R.mipmap.ic_supplement_1 }
                } else{
                    videoModel.apply { icon = R.mipmap.ic_supplement_2 }
                }
            }
            return data
        }
        fun refreshHot(data: Collection<VideoModel>): Collection<VideoModel> {
            data.forEachIndexed { index, videoModel ->
                videoModel.apply {
                    // %02d pads to two digits: index 0 gives ic_video01 and index 4 gives
                    // ic_video05. Nothing caps the index, so index 99 would give ic_video100.
                    val name = String.format("ic_video%02d",index + 1)
                    icon = App.getInstance().resources.getIdentifier(name, "mipmap", App.getInstance().packageName)
                }
            }
            return data
        }
    }
}
