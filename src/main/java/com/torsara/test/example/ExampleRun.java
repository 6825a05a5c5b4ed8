/*
 * Sets up a TestRun by overriding setUp to select English, turn request showing on, add the
 * default social items and queue one ReloadAction.
 */
package com.torsara.test.example;

import com.torsara.test.TestContext;
import com.torsara.test.TestRun;
import com.torsara.test.action.ReloadAction;

public class ExampleRun extends TestRun
{
	public ExampleRun(Class pGameClass, TestContext pTestContext)
	{
		super(pGameClass, pTestContext);
	}

	@Override
	public void setUp()
	{
		setLanguage ("English");

		setRequestShow(true);

		addDefaultSocialItems();

		addTestAction(new ReloadAction(5));
	}
}
