/*
 * Declares an empty abstract type that other classes in this package can extend.
 */
package app.image;

abstract class ActionBase
{
}
