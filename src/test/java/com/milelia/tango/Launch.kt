package com.milelia.tango

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test): launches the app as the system launcher does, prints what the main screen
 * shows and draws it into target/screen.png. Files of the folder named by RECORDINGS, if set, are
 * put in the recordings folder first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun start() {
        System.getenv("RECORDINGS")?.let { File(it).listFiles()?.forEach { f -> f.copyTo(File(recordings(), f.name)) } }
        val activity = launch().get()
        println("Title: ${activity.supportActionBar?.title}")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        for (row in 0 until list.adapter!!.itemCount) {
            val view = list.findViewHolderForAdapterPosition(row)?.itemView
            println("Row $row: " + ((view?.findViewById<TextView>(R.id.title)?.text) ?: "(${view?.javaClass?.simpleName})"))
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen drawn into target/screen.png")
    }
}
