/*
 * Empty package-private base for Path implementations; it adds no members.
 */
package jp.co.milarix.backup.api;

import jp.co.milarix.store.Path;

abstract class AbstractPath implements Path {
}
