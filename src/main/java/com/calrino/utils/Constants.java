package com.calrino.utils;

/**
 * The paths HttpUtil reads under this name are Setting's own fields (ATTACHMENT_DIR_PATH,
 * RESOURCE_DIR_PATH), inherited, so they follow Setting when StartActivity reassigns them.
 */
public class Constants extends Setting {
}
