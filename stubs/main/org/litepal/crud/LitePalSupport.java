// Stand-in for LitePal's LitePalSupport: the database base class; the app calls none of its members.
package org.litepal.crud;

public class LitePalSupport {
}
