/*
 * Base for plugin actions: stores a fixed ActionType and requires an execute that returns a
 * String.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.screens.BaseActivity;

public abstract class Action extends BaseActivity {
	public final ActionType type;

	public Action(ActionType type) {
		this.type = type;
	}

	abstract public String execute();

}
