package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

/**
 * Made by FirstActivity while it clears a folder; it calls none of its members, as the rescan is
 * done in place there.
 */
public class MediaRefresher {
}
