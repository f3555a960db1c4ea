/*
 * Declares a help entry made of a title and its content, both strings with paired accessors.
 */
package com.gallalia.gk.model.more;

import com.gallalia.gk.model.GacRestObject;

public interface HelpItem extends GacRestObject {

    public String getTitle();

    public void setTitle(String title);

    public String getContent();

    public void setContent(String content);
}
