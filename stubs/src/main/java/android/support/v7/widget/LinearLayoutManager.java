/*
 * Stand-in for the v7 support LinearLayoutManager, written from the app's calls: the app only
 * names the type (a field of the photo gallery screen) and never creates one.
 */
package android.support.v7.widget;

public class LinearLayoutManager {
}
