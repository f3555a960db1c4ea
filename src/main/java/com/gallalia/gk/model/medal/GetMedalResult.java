/*
 * Declares no members of its own beyond those it inherits from GacRestObject.
 */
package com.gallalia.gk.model.medal;

import com.gallalia.gk.model.GacRestObject;

public interface GetMedalResult extends GacRestObject {
}
