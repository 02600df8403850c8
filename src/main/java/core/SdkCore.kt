/*
 * Marker type for the SDK core handed to integrations.
 */
package core

interface SdkCore
