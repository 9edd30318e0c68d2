package io.draveza.service.main.payload;

/**
 * Marks the payloads an ActionFlowModel can carry as "m".
 */
public interface FlowItem {
}
