/*
 * Stand-in for the FFmpeg library ffmpeginvoke, which RecordVoice loads at start-up. No class
 * calls into it, so the library exports nothing.
 */
