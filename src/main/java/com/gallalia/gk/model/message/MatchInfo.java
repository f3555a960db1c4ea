package com.gallalia.gk.model.message;

import com.gallalia.gk.model.GacRestObject;

/**
 * Match entry kept by MessageManage; no member of it is read yet.
 */
public interface MatchInfo extends GacRestObject {
}
