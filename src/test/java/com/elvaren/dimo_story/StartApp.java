package com.elvaren.dimo_story;

import org.junit.Test;

/**
 * The start command (see README): the host's part only. Starts the stand-in server on 127.0.0.1,
 * launches the app from its manifest, runs the main looper until the home screen is up, saves
 * target/start.png and prints the fragment on screen. Not a test: surefire runs it only by name.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		launch();
		idle(Long.getLong("start.idle", 2000));
		System.out.println("On screen: " + name(screen()) + (panel() == null ? "" : " under " + name(panel()))
				+ "; picture: " + screenshot("start").getAbsolutePath()
				+ "; server: " + System.getProperty("dimo.server"));
	}
}
