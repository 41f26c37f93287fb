/*
 * Holds one batch of routes with a cursor, nextIndex, that starts at 0.
 */
package app.connection

import okhttp3.Route

class RouteSelection (val routes: ArrayList<Route>){
    var nextIndex: Int = 0
}
