/*
 * Runs the example game from start to finish under Robolectric. The gateway is started and the
 * SDK's URLs are pointed at it before the activity is built, because init sends requests at once.
 * The main looper is then driven until the game has logged its callbacks, and last the game is
 * paused and the gateway stopped.
 */
package game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkgateway.SdkGateway;

/**
 * Starts the manifest's Application and the example game under Robolectric, against the gateway
 * stand-in on this machine, and prints what the SDK, the channel SDK stand-in and the game log,
 * the game's callbacks among them. Run it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		// Sends Log output, the SDK's and the channel's included, to the console.
		ShadowLog.stream = System.out;
		SdkGateway gateway = new SdkGateway();
		gateway.use();
		ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		List<ShadowLog.LogItem> callbacks = ShadowLog.getLogsForTag("game");
		// Waits for three callbacks, code 1, code 3 and the payment result, for at most 100
		// rounds. Each round moves the looper clock 100 ms so delayed posts fire, and sleeps 50 ms
		// so network threads can answer.
		for (int i = 0; i < 100 && callbacks.size() < 3; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			callbacks = ShadowLog.getLogsForTag("game");
		}
		game.pause();
		gateway.stop();
	}
}
