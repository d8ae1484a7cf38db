package app.remote5

import platform.PlatformType

/** What is known of the connected TV; keys and text are only sent once it is set. */
class DeviceProperties(val platformType: PlatformType)
