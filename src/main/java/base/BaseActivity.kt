package base

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's screens. */
abstract class BaseActivity : AppCompatActivity()
