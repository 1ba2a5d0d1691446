/*
 * Plays a bundled raw video on a loop as a feed header. init points the VideoView at the raw
 * resource and turns on looping once the player is prepared. bind starts playback, recycle and
 * onStop stop it, and onStart resumes it. The host must forward lifecycle calls through
 * ViewHolderLifeCycleListener for playback to follow them.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder

import dosh.cae.event.ImpressionMetadata

class VideoHeaderViewHolder(
    itemView: View

) : ImpressionTrackingViewHolder<FeedItemWrapper.VideoHeader, FeedListener>(itemView), ViewHolderLifeCycleListener {

    private val videoView: VideoView = itemView.findViewById(R.id.videoView)

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): VideoHeaderViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_video_header, parent, false)
            return VideoHeaderViewHolder(itemView)
        }
    }

    init {
        // The URI locates the raw video by its resource ID rather than by a file name.
        val videoUri = Uri.parse("android.resource://${itemView.context.packageName}/raw/${R.raw.nearby_video_header}")
        videoView.setVideoURI(videoUri)

        videoView.setOnPreparedListener {
            it.isLooping = true
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.VideoHeader, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        videoView.start()
    }

    override fun recycle() {
        super.recycle()

        videoView.stopPlayback()
    }

    override fun onStart() {
        videoView.resume()
    }

    override fun onStop() {
        videoView.stopPlayback()
    }

    /**
     * This header reports no impressions.
     */
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return null
    }
}
