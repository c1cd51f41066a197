package com.torbedor.iReader.http;

/**
 * A final class with no fields or methods, so it carries no behavior.
 */
final class HttpSupport {

}
