package com.cyrano.tvlauncher;

/**
 * The settings page's activation code screen: the same screen and activation as EmpowerActivity.
 */
public class SettingActActvity extends EmpowerActivity {
}
