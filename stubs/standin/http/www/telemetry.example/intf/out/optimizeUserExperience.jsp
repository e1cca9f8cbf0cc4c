[{"type":1,"domain":"report.example"},{"type":1,"domain":"telemetry.example"},{"type":2,"domain":"downloads.example"},{"type":2,"domain":"unlisted.example"}]
