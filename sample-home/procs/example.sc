# Search criteria of the example retrieval process (file format of the lrgs.common.SearchCriteria stand-in).
# Time range: "now", "now - 2 hours 5 minutes", or UTC "yyyy/DDD HH:mm:ss" / "yyyy-MM-dd HH:mm:ss".
LRGS_SINCE: 2024/120 00:00:00
LRGS_UNTIL: 2024/121 00:00:00
# DCP addresses (repeat the line for more); NETWORK_LIST: <name> selects the DCPs of a DECODES network list.
DCP_ADDRESS: CE1234AB
DCP_ADDRESS: CE5678CD
