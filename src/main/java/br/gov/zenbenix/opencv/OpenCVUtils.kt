/*
 * Detects whether a camera bitmap contains a roughly rectangular four-cornered outline.
 * getCountourDocument turns the frame into grayscale, blurs it, finds edges with Canny, thickens
 * them by dilation and collects every contour. Each contour large enough is simplified to a
 * polygon, and a four-point result is passed to isRectangle, which uses calculateAngle to check
 * every corner. The method returns true at the first quadrilateral whose corners are all close to
 * right angles, and false if none is found.
 */
package br.gov.zenbenix.opencv

import android.graphics.Bitmap

import kotlin.math.max
import kotlin.math.min

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class OpenCVUtils {
    companion object {
        /**
         * Returns the angle at pt2 in degrees by the law of cosines, where a and b are the sides
         * meeting at pt2 and c is the side opposite it; for (1,0), (0,0), (0,1) this gives a = b =
         * 1, c = √2, cosine (1 + 1 - 2) / 2 = 0, so 90 degrees.
         */
        private fun calculateAngle(pt1: Point, pt2: Point, pt3: Point): Double {
            val a = Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y))
            val b = Math.sqrt((pt2.x - pt3.x) * (pt2.x - pt3.x) + (pt2.y - pt3.y) * (pt2.y - pt3.y))
            val c = Math.sqrt((pt3.x - pt1.x) * (pt3.x - pt1.x) + (pt3.y - pt1.y) * (pt3.y - pt1.y))

            return Math.toDegrees(Math.acos((a * a + b * b - c * c) / (2 * a * b)))
        }

        private fun distance(pt1: Point, pt2: Point): Double {
            return Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y))
        }

        private fun isRectangle(points: Array<Point>): Boolean {
            if (points.size != 4) return false

            val angles = ArrayList<Double>()
            // Each corner is measured between its neighbours with modulo wrap-around, so for
            // points 0..3 the angles are taken at corners 1, 2, 3 and then 0.
            for (i in points.indices) {
                val pt1 = points[i]
                val pt2 = points[(i + 1) % points.size]
                val pt3 = points[(i + 2) % points.size]
                angles.add(calculateAngle(pt1, pt2, pt3))
            }

            for (angle in angles) {
                // The test is strict, so an angle of exactly 80 or 100 degrees still passes, while
                // 79.9 rejects the whole shape.
                if (Math.abs(angle - 90) > 10) {
                    return false
                }
            }

            return true
        }

        fun getCountourDocument(bitmap: Bitmap): Boolean {
            val mat = Mat()
            Utils.bitmapToMat(bitmap, mat)

            val gray = Mat()
            Imgproc.cvtColor(mat, gray, Imgproc.COLOR_BGR2GRAY)
            val blurred = Mat()
            // The 5x5 blur (sigma 0, so derived from the kernel size) smooths out sensor noise so
            // Canny does not report speckles as edges.
            Imgproc.GaussianBlur(gray, blurred, Size(5.0, 5.0), 0.0)
            val edged = Mat()
            // Gradients above 200 count as strong edges, and those between 75 and 200 are kept
            // only when connected to a strong edge.
            Imgproc.Canny(blurred, edged, 75.0, 200.0)
            val kernel = Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT, Size(3.0, 3.0)
            )
            // Dilating with a 3x3 rectangle closes small gaps, so a document border is more likely
            // to come out as one closed contour.
            Imgproc.dilate(edged, edged, kernel)
            val contours: MutableList<MatOfPoint> = ArrayList<MatOfPoint>()
            val hierarchy = Mat()
            // RETR_LIST returns every contour without nesting, and CHAIN_APPROX_SIMPLE keeps only
            // the end points of straight runs.
            Imgproc.findContours(
                edged,
                contours,
                hierarchy,
                Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_SIMPLE
            )
            // Native memory is not reclaimed promptly by garbage collection, so each matrix is
            // released once used; this runs for every camera frame.
            listOf(mat, gray, blurred, edged, kernel, hierarchy).forEach { it.release() }

            for (contour in contours) {
                val area = Imgproc.contourArea(contour)
                // Contours under 100 square pixels, such as a 9x9 blob (81), are treated as noise.
                if (area < 100) continue

                val approx = MatOfPoint2f()
                val c2f = MatOfPoint2f(*contour.toArray())
                // The tolerance is 2% of the closed perimeter; a 400x300 outline has a perimeter
                // of 1400, so points within 28 pixels of a straight side are merged into it.
                Imgproc.approxPolyDP(
                    c2f,
                    approx,
                    0.02 * Imgproc.arcLength(c2f, true),
                    true
                )

                c2f.release()

                if (approx.total() == 4L) {
                    val pts: Array<Point> = approx.toArray()
                    if (isRectangle(pts)) {
                        // Calculate aspect ratio
                        val width = distance(pts[0], pts[1])
                        val height = distance(pts[1], pts[2])
                        val aspectRatio = max(width, height) / min(width, height)

                        // All contours are released before this early return, including those the
                        // loop has not reached yet.
                        contours.forEach { it.release() }
                        approx.release()
                        return true
                    }
                }
                approx.release()
            }

            contours.forEach { it.release() }
            return false
        }
    }
}
