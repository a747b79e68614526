/*
 * Runs native video players for the native game engine, keyed by integer ids that are handed out
 * before each player exists. Each control call posts a runnable to the Android UI thread, which
 * looks the player up in a shared static map and acts on it; an id that is not in the map is
 * ignored. Player events travel back through callVideoEventCallback, which moves to the GL thread
 * before it calls the native callback. init must run before play or any per-video call, because
 * they read the map and listener directly; setStaticObjectsToNull clears that state.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;

public class AVGVideoHelper {
	/**
	 * Event codes that callers pass through callVideoEventCallback to the native side without
	 * change.
	 */
	public static final int EVENT_PLAYING = 0;
	public static final int EVENT_PAUSED = 1;
	public static final int EVENT_STOPPED = 2;
	public static final int EVENT_COMPLETED = 3;
	public static final int EVENT_ERROR = 4;
	public static final int EVENT_CLICKED = 5;
	
	/**
	 * Maps each id to its player. Only runnables on the UI thread change it, apart from init and
	 * setStaticObjectsToNull, which replace or clear the whole map.
	 */
	private static HashMap<Integer, AVGVideoPlayer> sVideoIdPlayerMap = null;
	/**
	 * Holds the last id issued. getNextVideoId increments before it returns, so after a reset the
	 * first id is 1.
	 */
	private static int sCurVideoIndex = 0;
	private static AVGVideoStateListener sVideoStateListerner = null;
	
	/**
	 * An existing map and its players are kept, so calling this twice leaves registered videos in
	 * place; the counter is reset only while none is registered, so new ids do not collide.
	 */
	public static void init() {
		if (sVideoIdPlayerMap == null || sVideoIdPlayerMap.isEmpty()) {
			sCurVideoIndex = 0;
		}
		
		if (sVideoIdPlayerMap == null) {
			sVideoIdPlayerMap = new HashMap<Integer, AVGVideoPlayer>();
		}
		
		if (sVideoStateListerner == null) {
			sVideoStateListerner = new AVGVideoStateListener();
		}
	}
	
	public static int play(
		final String urlOrLocalPath, 
		final boolean isLoop, 
		final float volume,
		final boolean fullScreenEnabled,
		final boolean keepAspectRatioEnabled,
		final int viewOriginX,
		final int viewOriginY,
		final int viewWidth,
		final int viewHeight,
		final int fullScreenWidth,
		final int fullScreenHeight) {
		Log.d("avg", "AVGVideoHelper, play, urlOrLocalPath, isLoop, volume, fullScreenEnabled, keepAspectRatioEnabled : " 
				+ urlOrLocalPath + " " + isLoop + " " + volume + " " + fullScreenEnabled + " " + keepAspectRatioEnabled);

		Log.d("avg", "AVGVideoHelper, play, viewOriginX, viewOriginY, viewWidth, viewHeight, fullScreenWidth, fullScreenHeight : " 
				+ viewOriginX + " " + viewOriginY + " " + viewWidth + " " + viewHeight + " " + fullScreenWidth + " " + fullScreenHeight);		
		
		// The id is taken on the calling thread and returned at once, before any player exists. A
		// pause or stop for this id posted later runs after this play runnable on the UI thread
		// and finds the player. If the game view is missing, the id is returned but never
		// registered, so later calls for it do nothing.
		final int videoId = getNextVideoId();
				
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (AVGGameView.getInstance() == null) {
					Log.e("avg", "AVGVideoHelper, play, AVGGameView is null!");
					return;
				}
				
				AVGVideoPlayer videoPlayer = createVideoPlayer(
						urlOrLocalPath, videoId,isLoop, volume,
						fullScreenEnabled, keepAspectRatioEnabled, 
						viewOriginX, viewOriginY, viewWidth, viewHeight, 
						fullScreenWidth, fullScreenHeight);
				
				videoPlayer.play();				
				videoPlayer.setListener(sVideoStateListerner);
				
				AVGGameView.getInstance().addView(videoPlayer);
				// The player is registered only after it has been added to the game view, so
				// destoryVideoPlayer can remove it from that same view.
				sVideoIdPlayerMap.put(videoId, videoPlayer);
			}
		});

		return videoId;
	}
	
	public static  void pause(final int videoId) {
		Log.d("avg", "AVGVideoHelper, pause, videoId : " + videoId);
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				if (videoPlayer != null) {				
					videoPlayer.pause();
				}
			}
		});		
	}
	
	public static  void resume(final int videoId) {
		Log.d("avg", "AVGVideoHelper, resume, videoId : " + videoId);
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				if (videoPlayer != null) {
					videoPlayer.resume();
				}
			}
		});
	}
	
	public static  void stop(final int videoId) {
		Log.d("avg", "AVGVideoHelper, stop, videoId : " + videoId);

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				if (videoPlayer != null) {
					videoPlayer.stop();
				}
			}
		});	
	}
	
	public static  void seekTo(final int videoId, final float sec) {
		Log.d("avg", "AVGVideoHelper, seekTo, videoId, sec : " + videoId + " " + sec);
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				if (videoPlayer != null) {
					videoPlayer.seekTo(sec);
				}
			}
		});	
	}
	
	public static  void setVolume(final int videoId, final float volume) {
		Log.d("avg", "AVGVideoHelper, setVolume, videoId, volume : " + videoId + " " + volume);
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				if (videoPlayer != null) {
					videoPlayer.setVolume(volume);
				}				
			}
		});
	}
	
	public static  void setVideoVisible(final int videoId, final boolean isVisible) {
		Log.d("avg", "AVGVideoHelper, setVideoVisible");
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				
				if (videoPlayer != null) {
					// The size is recalculated before the player is shown again. Hiding leaves the
					// size unchanged.
					if (isVisible) {
						videoPlayer.fixVideoSize();
						videoPlayer.setVisibility(AVGVideoPlayer.VISIBLE);
					} else {
						videoPlayer.setVisibility(AVGVideoPlayer.INVISIBLE);					
					}
				}
			}
		});
	}
	
	public static  void destoryVideoPlayer(final int videoId) {
		Log.d("avg", "AVGVideoHelper, destoryVideoPlayer");
				
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// When the game view is gone, the player is neither destroyed nor removed from the
				// map, so its entry stays.
				if (AVGGameView.getInstance() == null) {
					Log.e("avg", "AVGVideoHelper, destoryVideoPlayer, AVGGameView is null!");
					return;
				}
				
				AVGVideoPlayer videoPlayer = sVideoIdPlayerMap.get(videoId);
				
				if (videoPlayer != null) {
					videoPlayer.destory();
					AVGGameView.getInstance().removeView(videoPlayer);
					sVideoIdPlayerMap.remove(videoId);
				}
			}
		});
	}
	
	/**
	 * Drops the references only. Players are not destroyed or detached from the view. After the
	 * next init, ids start again at 1.
	 */
	public static void setStaticObjectsToNull() {
		Log.d("avg", "AVGVideoHelper, setStaticObjectsToNull()");
		
		sCurVideoIndex = 0;
		sVideoIdPlayerMap = null;
		sVideoStateListerner = null;
	}
	
	public static void pauseAllVideos() {
		Log.d("avg", "AVGVideoHelper, pauseAllVideos()");
				
		// This check runs on the caller's thread before the runnable is posted. The loop then
		// walks the map as it stands when the runnable runs on the UI thread.
		if (sVideoIdPlayerMap == null || sVideoIdPlayerMap.size() == 0) {
			return;
		}
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				for (AVGVideoPlayer videoPlayer : sVideoIdPlayerMap.values()) {					
					videoPlayer.pause();
					// Each player is paused and flagged as backgrounded. resumeAllVideos undoes
					// both steps for every player in the map.
					videoPlayer.setBackgrounded(true);
				}
			}
		});		
	}
	
	public static void resumeAllVideos() {
		Log.d("avg", "AVGVideoHelper, resumeAllVideos()");
				
		if (sVideoIdPlayerMap == null || sVideoIdPlayerMap.size() == 0) {
			return;
		}
		
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				for (AVGVideoPlayer videoPlayer : sVideoIdPlayerMap.values()) {
					videoPlayer.resume();
					videoPlayer.setBackgrounded(false);
				}
			}
		});	
	}
			
	public static void callVideoEventCallback(final int videoId, final int event) {
		Log.d("avg", "AVGVideoHelper, callVideoEventCallback(), videoId, event : " + videoId + " " + event);

		// The native callback runs on the GL thread, not on the thread that reported the event.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				videoPlayerEventCallback(videoId, event);
			}
		});		
	}
	
	/**
	 * Implemented in native code. It receives the id and event code exactly as they were given to
	 * callVideoEventCallback.
	 */
	public static native void videoPlayerEventCallback(int videoId, int event);
	
	/**
	 * Builds a player for one id with its looping flag set, but does not start it, set its
	 * listener or attach it to a view; play does those steps. Both the renderer builder and the
	 * player are created with the game view's activity.
	 */
	private static AVGVideoPlayer createVideoPlayer(
			final String urlOrLocalPath, 
			final int videoId,
			final boolean isLoop, 
			final float volume, 
			final boolean fullScreenEnabled,
			final boolean keepAspectRatioEnabled,
			final int viewOriginX,
			final int viewOriginY,
			final int viewWidth,
			final int viewHeight,
			final int fullScreenWidth,
			final int fullScreenHeight) {
		Log.d("avg", "AVGVideoHelper, createVideoPlayer");
		
		AVGVideoExtractorRendererBuilder rendererBuilder = 
			new AVGVideoExtractorRendererBuilder(AVGGameView.getActivity(), 
				"AVGVideoPlayer", urlOrLocalPath);			
		
		AVGVideoPlayer videoPlayer = new AVGVideoPlayer(
			AVGGameView.getActivity(), 
			rendererBuilder, 
			volume,
			fullScreenEnabled,
			keepAspectRatioEnabled, 
			viewOriginX, 
			viewOriginY, 
			viewWidth, 
			viewHeight, 
			fullScreenWidth, 
			fullScreenHeight);
		
		videoPlayer.setVideoId(videoId);
		videoPlayer.setLooping(isLoop);
	
		return videoPlayer;
	}
	
	/**
	 * Increments before it returns: after a reset the counter is 0, so the calls yield 1, then 2,
	 * then 3. Ids are never reused until a reset.
	 */
	private static int getNextVideoId() {
		Log.d("avg", "AVGVideoHelper, getNextVideoId");
		
		sCurVideoIndex += 1;
		
		return sCurVideoIndex;
	}
}
