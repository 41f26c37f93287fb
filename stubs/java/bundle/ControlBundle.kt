/* Stand-in join: the FaceUnity bundle descriptor under its second package name (same class as data.ControlBundle). */
package bundle

typealias ControlBundle = data.ControlBundle
