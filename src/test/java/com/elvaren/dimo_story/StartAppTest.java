package com.elvaren.dimo_story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.db.DaoHelper;

import org.junit.Test;

/**
 * The start: the app launched from its manifest reaches the shelf with the saved user restored.
 */
public class StartAppTest extends AppTestBase {

	@Test
	public void startsToTheShelfWithTheSavedUser() throws Exception {
		RegisterUserInfo saved = new RegisterUserInfo();
		saved.setMailBox("reader@example.com");
		DaoHelper.getInstance().add(saved);

		launch();
		assertEquals("bookrackFrag", name(screen()));
		assertNotNull(((DSApplication) activity().getApplication()).getRuInfo());
		assertEquals("reader@example.com", ((DSApplication) activity().getApplication()).getRuInfo().getMailBox());
	}
}
