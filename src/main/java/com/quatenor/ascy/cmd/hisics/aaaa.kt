/*
 * Declares the empty class aaaa, which has no members or behavior.
 */
package com.quatenor.ascy.cmd.hisics

class aaaa
