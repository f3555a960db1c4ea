/*
 * Checks that GacObject.Factory wraps a JSONObject in a typed model. Its getters are expected to
 * read snake_case keys converted to their return types, and its setters to write back. Nested
 * objects and lists are expected to stay tied to the parent's JSON.
 */
package com.gallalia.gk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.model.match.UserGameProperty;

public class GacObjectTest {

	@Test
	public void gettersReadSnakeCaseKeysWithTheirTypes() throws Exception {
		SignUp signUp = GacObject.Factory.create(new JSONObject("{\"ret\":\"0\",\"socket_ip\":\"127.0.0.1\","
				+ "\"socket_port\":\"9100\",\"is_activity_match\":1,\"server_time\":12,\"match_id\":7}"), SignUp.class);
		// ret is the string "0" yet reads as the int 0; likewise is_activity_match 1 reads as
		// true, and match_id 7 as the string "7".
		assertEquals(0, signUp.getRet());
		assertEquals("127.0.0.1", signUp.getSocketIp());
		assertEquals(9100, signUp.getSocketPort());
		assertTrue(signUp.getIsActivityMatch());
		assertEquals(12.0, signUp.getServerTime(), 0);
		assertEquals("7", signUp.getMatchId());
		// Keys absent from the JSON give null from an object getter and 0 from an int one.
		assertNull(signUp.getIconDesc());
		assertEquals(0, signUp.getBattlePlayerNum());
	}

	@Test
	public void capitalRunsKeepOneUnderscore() throws Exception {
		UserGameProperty property = GacObject.Factory.create(UserGameProperty.class);
		// game_iq must reach getGameIQ, so the capital run IQ maps to a single segment after one
		// underscore.
		property.setProperty("game_iq", 120);
		assertEquals(120, property.getGameIQ());
	}

	@Test
	public void nestedObjectsAndListsWrapTheSameJson() throws Exception {
		SignUp signUp = GacObject.Factory.create(new JSONObject("{\"match_info\":{\"match_type\":2},"
				+ "\"progress_info\":[{\"name\":\"a\",\"inning\":1}],\"match_reward\":[\"x\",3]}"), SignUp.class);
		assertEquals(2, signUp.getMatchInfo().getMatchType());
		assertEquals("a", signUp.getProgressInfo().get(0).getName());
		// The number 3 in a list of strings reads back as "3".
		assertEquals("3", signUp.getMatchReward().get(1));

		Step step = GacObject.Factory.create(Step.class);
		step.setInning(2);
		signUp.getProgressInfo().add(step);
		// Adding to the returned list must change the parent's JSON, so the list is expected to be
		// a live view.
		assertEquals(2, signUp.getInnerJSONObject().getJSONArray("progress_info").getJSONObject(1).getInt("inning"));

		Match match = GacObject.Factory.create(Match.class);
		match.setPrimary(false);
		signUp.setMatchInfo(match);
		assertFalse(signUp.getMatchInfo().getPrimary());
		assertEquals(match, signUp.getMatchInfo());
	}
}
