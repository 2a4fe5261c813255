package com.eldalin.deus.myusedcar.screens;

/**
 * The screen OpenPlugin starts. It is WebWorks: it shows the stored "urlCalled" page under the
 * stored "header".
 */
public class PluginCalss extends WebWorks {
}
