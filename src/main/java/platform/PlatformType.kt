package platform

/** The TV platform that a connection turned out to be, by the connector that reached it. */
enum class PlatformType { USER_PLATFORM_ANDROID_TV_POLO, USER_PLATFORM_GOOGLE_TV_1 }
