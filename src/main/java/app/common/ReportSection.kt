package app.common

import app.input.InputKey

/** A part of an IR key report: its bytes as keys. */
class ReportSection(val keys: Array<InputKey>)
