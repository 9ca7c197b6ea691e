/*
 * Adds no members, so it answers with exactly its parent's codes and messages.
 */
package com.wm.util.queue.resources;

public class QueueExceptionBundle_en extends QueueExceptionBundle
{
}
