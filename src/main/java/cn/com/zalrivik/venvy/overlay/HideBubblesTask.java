/*
 * Runnable that MessageHandler posts 3000 ms after a last-kind bubble; it calls refreshBubbles on
 * mShowTagLayout.
 */
package cn.com.zalrivik.venvy.overlay;

final class HideBubblesTask implements Runnable {

	private final VideoOverlayView player;

	final MessageHandler handler;

	HideBubblesTask(MessageHandler handler_,VideoOverlayView player_) {
		handler = handler_;
		player = player_;
	}

	@Override
	public final void run() {
			player.mShowTagLayout.refreshBubbles();
		}
	}
