package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Carries two description strings, one for the current score and one for the accumulated score.
 */
public interface ScoreDesc extends GacRestObject {

	public abstract String getCurrentScoreDesc();

	public abstract void setCurrentScoreDesc(String currentScoreDesc);

	public abstract String getAccuScoreDesc();

	public abstract void setAccuScoreDesc(String accuScoreDesc);
}
