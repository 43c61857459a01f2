/*
 * Callback interface that reports connection, disconnection, parsed data, card detection, print
 * status and EMV status to a listener.
 */
package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;

public interface SwipeListener 
{
    void onDisconnected(SwipeEvent event);
    
    void onConnected(SwipeEvent event);
    
    void onParseData(SwipeEvent event);
    
    void onCardDetect(CardDetected cardDetected);
    
    void onPrintStatus(PrintStatus status);
    
    void onEmvStatus(EmvStatus status);
    
}
