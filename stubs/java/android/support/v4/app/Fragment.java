package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which no registry here serves. Glide 3's
 * Glide.with overloads name this type; the app never passes one.
 */
public class Fragment {
}
