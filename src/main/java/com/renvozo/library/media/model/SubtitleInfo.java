package com.renvozo.library.media.model;

/**
 * A subtitle of the edited video; TimeLineEditInfo pairs it with the engine's MTSubtitle.
 */
public class SubtitleInfo {
}
